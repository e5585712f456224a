/*
 * Marker type for errors that handleError turns into on-screen messages.
 */
package com.brinerio.ioisupport.sectionlist

interface ErrorData
