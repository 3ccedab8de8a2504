/*
 * Carries a modify type code, which defaults to zero when omitted.
 */
package com.pelbefen.century.model

class ModifyBind(var modifyType: Int = 0)
