package com.yunos.tv.edu.mtop.entity;

/**
 * A recommendation attached to a server reply, such as the kindergarten intro of the grade reply.
 * Only its presence is read so far, so it has no fields yet.
 */
public class RecommendItem {
}
