/*
 * Has no members, so only its type marks completion.
 */
package com.pelbefen.century.model

class NotifyAsyncComplete {

}
