/*
 * A plain class with one string field, no annotations and no declared superclass.
 */
package com.example.app;

public class Model {
    String title;
}
