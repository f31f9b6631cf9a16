// Stand-in for the barcode-scanner plugin's detection speed setting.
package settings

enum class DetectionSpeed { NO_DUPLICATES, NORMAL, UNRESTRICTED }
