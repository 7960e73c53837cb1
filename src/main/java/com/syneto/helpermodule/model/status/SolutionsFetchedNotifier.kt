/*
 * Callback that receives the list of test case solutions once fetched.
 */
package com.syneto.helpermodule.model.status

interface SolutionsFetchedNotifier {
    fun onSolutionsFetched(testCaseIssueSolutions: List<TestCaseSolution>)
}
