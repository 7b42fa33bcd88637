package com.example.josh.chuangxing.Personal.Application;

/**
 * Empty class with no fields or methods; nothing in the other classes shown here refers to it.
 */
public class AbstractAnimatedZoomableController {
}
