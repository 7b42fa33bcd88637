package com.example.josh.chuangxing.Personal.Application;

/**
 * Empty class with no fields or methods.
 */
public class AbstractAnimatedZoomableController {
}
