/*
 * Concrete BaseTaskApiResponse over TaskUserEntity, the reply type of TaskApi.fetchUsers.
 */
package dk.daltario.stp.dialognet.network;

import dk.daltario.stp.dialognet.data.entity.TaskUserEntity;

public class GeneralTaskUserApiResponse extends BaseTaskApiResponse<TaskUserEntity> { }
