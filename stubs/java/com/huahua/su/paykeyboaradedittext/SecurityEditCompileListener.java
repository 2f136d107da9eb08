/*
 * Stand-in for the pay keyboard library's listener (no registry here serves that library):
 * told the digits once all six are in.
 */
package com.huahua.su.paykeyboaradedittext;

public interface SecurityEditCompileListener {
    void onNumCompleted(String num);
}
