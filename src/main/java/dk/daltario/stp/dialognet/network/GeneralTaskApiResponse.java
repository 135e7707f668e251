/*
 * Concrete BaseTaskApiResponse over TaskEntity, the reply type of TaskApi's task calls.
 */
package dk.daltario.stp.dialognet.network;

import dk.daltario.stp.dialognet.data.entity.TaskEntity;

public class GeneralTaskApiResponse extends BaseTaskApiResponse<TaskEntity> { }
