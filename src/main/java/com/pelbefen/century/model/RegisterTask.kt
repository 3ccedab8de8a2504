/*
 * Empty class without properties or members; instances carry no data.
 */
package com.pelbefen.century.model

class RegisterTask
