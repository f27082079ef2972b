package com.minelio.vinuxcow;

/**自动生成的Java类，不能修改
* Automatically generated file. DO NOT MODIFY
*/
public final class BuildConfig {
public final static boolean DEBUG = false;
}
