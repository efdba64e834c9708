/*
 * Adds nothing to UnityPlayerNativeActivity; its body is empty.
 */
package com.lorriro.jsjx.rastar;

public class UnityPlayerActivity extends UnityPlayerNativeActivity {

}
