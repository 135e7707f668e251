package dk.daltario.stp.core.network.event.extentions;

/**
 * The list of expected request-response .
 *
 */
public enum EventType {
    //when Create request is calling
    CREATE,

    //when Edit request is calling
    EDIT,

    //when Delete request is calling
    DELETE,

    //when GetDataAll/Today/This week request is calling
    DATA,

    //when Login request is calling
    LOGIN,

    //when UpdateUser request is calling
    USER,

    //when SetRead request is calling
    SET_READ,

    //when SynchronizeData request is calling
    SYNCHRONIZE,

    //when type is unknown
    UNCNOWN;
}
