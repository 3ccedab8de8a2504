/*
 * Carries no fields, and two separate instances are never equal to each other.
 */
package com.pelbefen.century.model

class UpdateMemPost {
}
