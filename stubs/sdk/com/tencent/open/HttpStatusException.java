// Stand-in for the Tencent QQ open SDK HttpStatusException: a request answered with a bad HTTP status.
package com.tencent.open;

public class HttpStatusException extends Exception {
}
