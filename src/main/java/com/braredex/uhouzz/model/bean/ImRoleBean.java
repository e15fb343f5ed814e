/*
 * Adds nothing to NewBaseData, so only error_code and message are carried.
 */
package com.braredex.uhouzz.model.bean;

import com.braredex.uhouzz.model.NewBaseData;

public class ImRoleBean extends NewBaseData {
}
