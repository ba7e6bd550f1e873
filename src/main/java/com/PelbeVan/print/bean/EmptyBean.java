package com.PelbeVan.print.bean;

/**
 * 空bean类
 */
public class EmptyBean {
}
