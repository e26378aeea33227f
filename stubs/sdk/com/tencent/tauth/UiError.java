// Stand-in for the Tencent QQ open SDK UiError: a login error.
package com.tencent.tauth;

public class UiError {
}
