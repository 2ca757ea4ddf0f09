/*
 * Screen class whose behavior all comes from ShowcaseKSFragmentBase.
 */
package re.touchwa.rdstv.showcaseKS

class ShowcaseKSFragment : ShowcaseKSFragmentBase() {

}
