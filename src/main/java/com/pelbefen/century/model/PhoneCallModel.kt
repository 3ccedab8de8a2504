/*
 * Carries a phone number string as a single read-only value.
 */
package com.pelbefen.century.model

class PhoneCallModel(val phone:String)
