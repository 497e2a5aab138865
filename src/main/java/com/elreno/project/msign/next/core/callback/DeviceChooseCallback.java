/*
 * Empty Callback marker; it carries no data, only its type.
 */
package com.elreno.project.msign.next.core.callback;

import javax.security.auth.callback.Callback;

public class DeviceChooseCallback implements Callback {

}
