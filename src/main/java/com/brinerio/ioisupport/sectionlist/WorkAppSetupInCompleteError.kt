/*
 * Error type for incomplete work-app setup, with no members of its own.
 */
package com.brinerio.ioisupport.sectionlist

class WorkAppSetupInCompleteError: ErrorData {
}
