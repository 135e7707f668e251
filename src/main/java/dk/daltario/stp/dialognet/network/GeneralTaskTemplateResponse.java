/*
 * Concrete BaseTaskApiResponse over TaskTemplateEntity, the reply type of TaskApi.fetchTemplates.
 */
package dk.daltario.stp.dialognet.network;

import dk.daltario.stp.dialognet.data.entity.TaskTemplateEntity;

public class GeneralTaskTemplateResponse extends BaseTaskApiResponse<TaskTemplateEntity> { }
