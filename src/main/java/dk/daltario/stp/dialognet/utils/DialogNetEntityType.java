/*
 * Lists the kinds of content the app tells apart, from categories, calendars and events to PDFs,
 * feeds and meal plans, with UnknownType last.
 */
package dk.daltario.stp.dialognet.utils;

public enum DialogNetEntityType {
    Category,
    CategoryVisitors,
    Calendar,
    Dashboard,
    MicroSite,
    Event,
    Video,
    Pdf,
    Favorites,
    Subscriptions,
    Message,
    Article,
    Settings,
    NewItems,
    Search,
    TaskPlaner,
    Feed,
    Employees,
    Activities,
    MealPlanPdf,
    MealPlanWeek,
    FolderEvents, GoogleDocs,
    UnknownType
}
