/*
 * Declares an empty interface with no members, so implementing it adds nothing.
 */
package com.brinerio.ioisupport

interface InAppUpdateAlertShowHelper
