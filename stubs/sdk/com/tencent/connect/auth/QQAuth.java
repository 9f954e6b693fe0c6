// Stand-in for the Tencent QQ SDK (not served): only its type is used.
package com.tencent.connect.auth;

public class QQAuth {
}
