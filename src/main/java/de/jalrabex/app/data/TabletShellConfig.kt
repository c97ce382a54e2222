package de.jalrabex.app.data

import de.jalrabex.app.data.model.AppUpdateDto
import de.jalrabex.app.data.model.AttractConfigDto

/**
 * The branding/update fields a paired tablet reads for its shell: the tenant name, the
 * optional idle attract config and the optional app update metadata.
 */
internal data class TabletShellConfig(
  val tenantName: String,
  val attractConfig: AttractConfigDto?,
  val appUpdate: AppUpdateDto?,
)
