/*
 * Prompts on the console for the verification code shown in the saved image and reads lines from
 * standard input until one has exactly four characters after trimming. It returns that line
 * untrimmed, or null when input ends or reading throws.
 */
package com.quanorix.wangwang;

import com.quanorix.sunfarm.MessageFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.commons.lang.StringUtils;

public class DefaultCodeReader implements WangwangCodeReader {

    public String readCode(String codeFileName) {
        System.out.println(MessageFactory.getMessage("sunfarm.login.wangwang.DefaultCodeReader.m1", codeFileName));
        System.out.print(MessageFactory.getMessage("sunfarm.login.wangwang.DefaultCodeReader.m2"));
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));

            String line;
            while (true) {
                line = reader.readLine();
                if (null == line) {
                    return null;
                }
                // Blank lines and lines of any other trimmed length print the retry prompt; for
                // example " ab12 " is accepted and returned with its spaces.
                if (!StringUtils.isBlank(line) && line.trim().length() == 4) {
                    break;
                }
                System.out.println();
                System.out.print(MessageFactory.getMessage("sunfarm.login.wangwang.DefaultCodeReader.m3"));
            }
            return line;
        } catch (Exception e) {
            return null;
        }
    }
}
