package com.zy.student.adapter;

/**
 * 家长的孩子列表; BasicPersonMsgActivity只声明了它的字段.
 */
public class ParentChildrenAdapter {
}
