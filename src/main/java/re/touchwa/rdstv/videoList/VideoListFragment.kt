/*
 * Gives VideoListFragmentBase a concrete class with no added members or behavior.
 */
package re.touchwa.rdstv.videoList

class VideoListFragment : VideoListFragmentBase(){}
