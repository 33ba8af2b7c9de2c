// Stand-in for the QQ SDK's QQToken (com.tencent.connect.auth), written for this app: no registry
// serves the SDK here. Only the type that Tencent.getQQToken hands to UserInfo.
package com.tencent.connect.auth;

public class QQToken {
}
