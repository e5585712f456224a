/*
 * Error carrying only a message that handleError shows as-is.
 */
package com.brinerio.ioisupport.sectionlist

class GenericError(val message: String) : ErrorData
