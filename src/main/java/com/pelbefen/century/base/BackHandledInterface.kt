package com.pelbefen.century.base

/**
 * Implemented by fragments that may consume a back press. BackHandleHelper asks the visible ones,
 * front-most first.
 */
interface BackHandledInterface {
	/**
	 * Returns true when the press was consumed, so nothing else handles it.
	 */
	fun onBackPressed(): Boolean
}
