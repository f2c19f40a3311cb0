package com.quanorix.wangwang;

public abstract interface WangwangCodeReader {

  public abstract String readCode(String paramString);
}
