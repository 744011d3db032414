package com.valdenia.family.bean;

import java.io.Serializable;

/**
 * 可序列化的数据包装（对话框中仅声明，未使用）
 */
public class SerializableBean implements Serializable {
}
