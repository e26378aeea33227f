// Stand-in for the Tencent QQ open SDK NetworkUnavailableException: a request made without network.
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
}
