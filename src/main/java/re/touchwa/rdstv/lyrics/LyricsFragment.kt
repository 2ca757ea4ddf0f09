/*
 * Subclass of LyricsFragmentBase that adds nothing and inherits all of its behaviour.
 */
package re.touchwa.rdstv.lyrics

class LyricsFragment : LyricsFragmentBase() {
}
