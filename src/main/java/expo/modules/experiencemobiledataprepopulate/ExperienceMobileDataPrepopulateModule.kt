package expo.modules.experiencemobiledataprepopulate

import android.content.Context
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.functions.Coroutine
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ExperienceMobileDataPrepopulateModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("ExperienceMobileDataPrepopulate")

    AsyncFunction("readBundledAsset") Coroutine { subfolder: String, filename: String ->
      readBundledAsset(subfolder, filename)
    }

    AsyncFunction("getBundledAssetUri") Coroutine { subfolder: String, filename: String ->
      getBundledAssetUri(subfolder, filename)
    }
  }

  suspend fun readBundledAsset(subfolder: String, filename: String): String? =
    withContext(Dispatchers.IO) {
      val reactContext = appContext.reactContext ?: throw Exceptions.ReactContextLost()
      try {
        // The asset path is the subfolder and filename joined by a slash, e.g. "data" and
        // "seed.json" open "data/seed.json"; use closes the stream even if reading fails.
        reactContext.assets.open("$subfolder/$filename").use { inputStream ->
          inputStream.readBytes().toString(Charsets.UTF_8)
        }
      } catch (e: FileNotFoundException) {
        null
      }
    }

  suspend fun getBundledAssetUri(subfolder: String, filename: String): String? =
    withContext(Dispatchers.IO) {
      val reactContext = appContext.reactContext ?: throw Exceptions.ReactContextLost()
      val dir = File(reactContext.filesDir, subfolder)
      val destFile = File(dir, filename)
      // Records the app build that last copied the asset, so a new build copies it again
      val stampFile = File(dir, "$filename.bundled-build")
      val currentBuild = currentAppBuildIdentifier(reactContext)

      // The cached copy is reused only when all four checks pass; a null build identifier forces a
      // fresh copy on every call.
      if (destFile.exists() && currentBuild != null && stampFile.exists() && stampFile.readText() == currentBuild) {
        return@withContext "file://${destFile.absolutePath}"
      }

      try {
        reactContext.assets.open("$subfolder/$filename").use { inputStream ->
          dir.mkdirs()
          destFile.outputStream().use { outputStream ->
            inputStream.copyTo(outputStream)
          }
        }
        // The stamp is written only after the copy finishes, so a copy that throws midway is not
        // marked as current.
        if (currentBuild != null) {
          stampFile.writeText(currentBuild)
        }
        "file://${destFile.absolutePath}"
      } catch (e: FileNotFoundException) {
        null
      }
    }

  /**
   * Yields e.g. "1.2.0+42" from the version name and code, or null if the package lookup throws.
   */
  private fun currentAppBuildIdentifier(reactContext: Context): String? {
    return try {
      val packageInfo = reactContext.packageManager.getPackageInfo(reactContext.packageName, 0)
      "${packageInfo.versionName}+${packageInfo.versionCode}"
    } catch (e: Exception) {
      null
    }
  }
}
