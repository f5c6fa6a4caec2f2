package com.qualerex.cloudroomvideosdk.model;

/**
 * 白板图元标识，由SDK在删除图元的通知里给出；本应用不读取其内容。
 */
public class ElementID {
}
