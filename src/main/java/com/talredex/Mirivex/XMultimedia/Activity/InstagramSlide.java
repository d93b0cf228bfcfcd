/*
 * A Slide subclass with no members of its own, so it behaves exactly like Slide.
 */
package com.talredex.Mirivex.XMultimedia.Activity;

public class InstagramSlide extends Slide {

}
