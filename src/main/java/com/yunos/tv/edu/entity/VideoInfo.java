package com.yunos.tv.edu.entity;

/**
 * What a course player plays: a grade's day of courses and the course and program playing.
 */
public class VideoInfo {
}
