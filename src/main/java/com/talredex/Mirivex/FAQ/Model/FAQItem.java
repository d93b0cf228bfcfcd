/*
 * Carries one FAQ entry as plain serializable string fields: its id, the question and answer text,
 * and the name and id of its category, each with a getter and setter.
 */
package com.talredex.Mirivex.FAQ.Model;

import java.io.Serializable;

public class FAQItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String FaqId;
	private String Question;
	private String Answer;
	/**
	 * Category name and id repeat the two fields of FAQData.FAQCategoryItem, and nothing here
	 * checks that they match an entry in that list.
	 */
	private String Category;
	private String CategoryId;

	public String getFaqId() {
		return FaqId;
	}

	public void setFaqId(String faqId) {
		this.FaqId = faqId;
	}

	public String getQuestion() {
		return Question;
	}

	public void setQuestion(String question) {
		this.Question = question;
	}

	public String getAnswer() {
		return Answer;
	}

	public void setAnswer(String answer) {
		this.Answer = answer;
	}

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
