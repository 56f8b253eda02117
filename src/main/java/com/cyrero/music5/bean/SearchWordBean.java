/*
 * Carries a single hot search word as text in word.
 */
package com.cyrero.music5.bean;

import java.io.Serializable;

/**
 * One hot search word.
 */
public class SearchWordBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String word;
}
