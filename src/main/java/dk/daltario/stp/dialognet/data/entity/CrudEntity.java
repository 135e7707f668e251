/*
 * Extends the catalog adapter with the CRUD contract: no photo URI, an all-day flag that is true
 * only when both start and end times are hidden, and the owner as the user name.
 */
package dk.daltario.stp.dialognet.data.entity;

import dk.daltario.stp.core.network.CRUD;

import java.net.URI;

public abstract class CrudEntity extends CatalogEntity implements CRUD {
    public CrudEntity() {
    }

    public CrudEntity(CrudEntity crudEntity) {
        super(crudEntity);
    }

    @Override
    public URI getPhoto() {
        return null;
    }

    @Override
    public boolean isAllDay() {
        return isHideStartTime() && isHideEndTime();
    }

    @Override
    public String getUserName() {
        return getOwner();
    }
}
