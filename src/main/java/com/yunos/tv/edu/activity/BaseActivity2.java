package com.yunos.tv.edu.activity;

/**
 * The base of the pages built from style layouts; the views of those pages take their page
 * tracking from it.
 */
public abstract class BaseActivity2 extends EduActivity {
}
