/*
 * Contract for turning the path of a saved code image into the code it shows.
 */
package com.quanorix.wangwang;

public interface WangwangCodeReader {

  public String readCode(String codeFileName);
}
