/*
 * Concrete fragment that adds nothing of its own; all behaviour comes from
 * ArtistBiographyFragmentBase.
 */
package re.touchwa.rdstv.artist

class ArtistBiographyFragment : ArtistBiographyFragmentBase()
