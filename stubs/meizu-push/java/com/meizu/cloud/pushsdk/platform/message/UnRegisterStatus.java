/*
 * Stand-in for the Meizu push SDK's UnRegisterStatus (not served): a status the receiver is handed.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus {
}
