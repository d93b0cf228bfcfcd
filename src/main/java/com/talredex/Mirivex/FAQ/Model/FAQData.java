/*
 * Holds an FAQ payload as two lists, one of questions and one of categories, and is serializable
 * so the whole payload can be stored or passed as one object. The getters return the live lists,
 * so a caller that adds to them changes this object.
 */
package com.talredex.Mirivex.FAQ.Model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FAQData implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<FAQItem> Questions;
	private List<FAQCategoryItem> Category;

	/**
	 * Both lists start empty, so the getters return a list rather than null unless a setter was
	 * given null.
	 */
	public FAQData(){
		Questions = new ArrayList<FAQItem>();
		Category = new ArrayList<FAQCategoryItem>();
	}


	public List<FAQItem> getQuestions() {
		return Questions;
	}

	public void setQuestions(List<FAQItem> questions) {
		this.Questions = questions;
	}

	public List<FAQCategoryItem> getCategory() {
		return Category;
	}

	public void setCategory(List<FAQCategoryItem> category) {
		this.Category = category;
	}

	/**
	 * This is a non-static inner class, so each category item can only be created through an
	 * enclosing FAQData instance.
	 */
	public class FAQCategoryItem implements Serializable{

		String CategoryId, Category;

		public String getCategory() {
			return Category;
		}

		public void setCategory(String category) {
			this.Category = category;
		}

		public String getCategoryId() {
			return CategoryId;
		}

		public void setCategoryId(String categoryId) {
			this.CategoryId = categoryId;
		}
	}
}
