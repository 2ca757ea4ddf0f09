package re.touchwa.rdstv.showcaseKS

/**
 * This is a sentinel response. The ViewModel starts from it and drops fetched results equal to it.
 */
val emptyShowcaseKSResponse by lazy { GetShowcaseKSRequestResponse(-1,"", listOf(), 0.0) }
