// Stand-in for AndroidX core's InputContentInfoCompat: holds its API-level implementation.
package input

import content.ContentSource

class InputContent(@JvmField val impl: ContentSource)
