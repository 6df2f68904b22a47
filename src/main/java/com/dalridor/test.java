/*
 * Splits a comma-separated string and prints the piece count, here 3.
 */
package com.dalridor;

public class test {

    public static void main(String[] args) {

        String s =" ,d, ";
        String[] t = s.split(",");
        System.out.println(t.length);
    }
}
