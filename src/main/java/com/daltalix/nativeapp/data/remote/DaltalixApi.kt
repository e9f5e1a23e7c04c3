/*
 * Declares the app's HTTP contract as a Retrofit service interface. Each suspend method maps one
 * call to an endpoint path relative to the base URL. Arguments become query parameters, a request
 * body object, or multipart form parts, and the decoded response model is returned. DaltalixApi
 * also extends several feature-specific API interfaces, so one object of this type carries all of
 * their calls. The methods share no state. The paged ones take a cursor, page number or message id
 * that the caller supplies to choose the slice it wants.
 */
package com.daltalix.nativeapp.data.remote

import com.daltalix.nativeapp.auth.emailverification.EmailVerificationApi
import com.daltalix.nativeapp.auth.signup.SignupApi
import com.daltalix.nativeapp.billing.BillingApi
import com.daltalix.nativeapp.business.create.CreateBusinessApi
import com.daltalix.nativeapp.dashboard.DashboardSummaryResponse
import com.daltalix.nativeapp.dashboard.billing.DashboardBillingApi
import com.daltalix.nativeapp.dashboard.businessdelete.BusinessDeleteApi
import com.daltalix.nativeapp.dashboard.businessprofile.BusinessProfileApi
import com.daltalix.nativeapp.dashboard.revenue.RevenueStatsApi
import com.daltalix.nativeapp.data.model.ActionResponse
import com.daltalix.nativeapp.data.model.BusinessResponse
import com.daltalix.nativeapp.data.model.BusinessesResponse
import com.daltalix.nativeapp.data.model.ChatBlockRequest
import com.daltalix.nativeapp.data.model.ChatConversationRequest
import com.daltalix.nativeapp.data.model.ChatMessageDeleteRequest
import com.daltalix.nativeapp.data.model.ChatMuteRequest
import com.daltalix.nativeapp.data.model.CheckoutRequest
import com.daltalix.nativeapp.data.model.CheckoutResponse
import com.daltalix.nativeapp.data.model.ConversationResponse
import com.daltalix.nativeapp.data.model.ConversationsResponse
import com.daltalix.nativeapp.data.model.DeleteShopItemRequest
import com.daltalix.nativeapp.data.model.HomeResponse
import com.daltalix.nativeapp.data.model.LoginRequest
import com.daltalix.nativeapp.data.model.LoginResponse
import com.daltalix.nativeapp.data.model.MessagesResponse
import com.daltalix.nativeapp.data.model.OrderStatusUpdateRequest
import com.daltalix.nativeapp.data.model.OrdersResponse
import com.daltalix.nativeapp.data.model.ProfilePhotoResponse
import com.daltalix.nativeapp.data.model.PushTokenRequest
import com.daltalix.nativeapp.data.model.RegisterRequest
import com.daltalix.nativeapp.data.model.SendMessageRequest
import com.daltalix.nativeapp.data.model.SendMessageResponse
import com.daltalix.nativeapp.data.model.ShopItemLikeRequest
import com.daltalix.nativeapp.data.model.ShopItemLikeResponse
import com.daltalix.nativeapp.data.model.ShopItemResponse
import com.daltalix.nativeapp.data.model.ShopItemsResponse
import com.daltalix.nativeapp.data.model.StartConversationRequest
import com.daltalix.nativeapp.data.model.SupportMessageRequest
import com.daltalix.nativeapp.data.model.SupportMessageResponse
import com.daltalix.nativeapp.messages.paging.ConversationsPagedResponse
import com.daltalix.nativeapp.messages.paging.MessagesPagedResponse
import com.daltalix.nativeapp.professional.calendar.AppointmentStatusRequest
import com.daltalix.nativeapp.professional.calendar.AppointmentUpsertRequest
import com.daltalix.nativeapp.professional.calendar.CalendarAppointmentResponse
import com.daltalix.nativeapp.professional.calendar.CalendarDayResponse
import com.daltalix.nativeapp.professional.customers.CustomerCreateRequest
import com.daltalix.nativeapp.professional.customers.CustomerUpdateRequest
import com.daltalix.nativeapp.professional.customers.ProfessionalCustomerDetailResponse
import com.daltalix.nativeapp.professional.customers.ProfessionalCustomerTimelineResponse
import com.daltalix.nativeapp.professional.customers.ProfessionalCustomersResponse
import com.daltalix.nativeapp.professional.notes.FollowUpDoneRequest
import com.daltalix.nativeapp.professional.notes.NoteUpsertRequest
import com.daltalix.nativeapp.professional.notes.ProfessionalNoteResponse
import com.daltalix.nativeapp.professional.notes.ProfessionalNotesResponse
import com.daltalix.nativeapp.profile.invoices.InvoicesResponse
import com.daltalix.nativeapp.profile.receipts.ReceiptsApi
import com.daltalix.nativeapp.shop.ShopSearchResponse
import com.daltalix.nativeapp.updates.AppUpdateApi

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Besides its own endpoints, this type inherits every method of the twelve listed interfaces. Code
 * holding a DaltalixApi can therefore call, for example, the signup or billing endpoints without a
 * separate client.
 */
interface DaltalixApi :
    FeaturedEntrepreneursApi,
    ConsentApi,
    SignupApi,
    BillingApi,
    ReceiptsApi,
    RevenueStatsApi,
    BusinessProfileApi,
    BusinessDeleteApi,
    CreateBusinessApi,
    AppUpdateApi,
    EmailVerificationApi,
    DashboardBillingApi {
    /**
     * The request object is sent as the POST body. These are suspend functions with plain model
     * return types, so a non-2xx reply is thrown as retrofit2.HttpException rather than returned
     * as a null result, and callers need to catch it.
     */
    @POST("auth/login.php")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    /**
     * Registration decodes into the same LoginResponse type as login, so a successful signup and a
     * sign-in can go through the same response handling.
     */
    @POST("auth/register.php")
    suspend fun register(
        @Body request: RegisterRequest
    ): LoginResponse

    @GET("home.php")
    suspend fun getHome(): HomeResponse

    @GET("shop/items.php")
    suspend fun getShopItems(
        @Query("q") query: String? = null,
        @Query("type") type: String? = null,
        @Query("category") categoryId: String? = null,
        @Query("business_id") businessId: Int? = null,
        @Query("liked") liked: Boolean? = null,
        @Query("sort") sort: String? = null,
        @Query("seed") seed: String? = null,
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int? = null
    ): ShopItemsResponse

    /**
     * This is a separate search endpoint with a different filter set from getShopItems. Here
     * category is a Long and the price bounds are Doubles, so minPrice = 10.0 is sent as
     * min_price=10.0. Filters left null drop out of the query string.
     */
    @GET("api/products/search")
    suspend fun searchProducts(
        @Query("q") query: String? = null,
        @Query("category") categoryId: Long? = null,
        @Query("type") type: String? = null,
        @Query("district") district: String? = null,
        @Query("currency") currency: String? = null,
        @Query("min_price") minPrice: Double? = null,
        @Query("max_price") maxPrice: Double? = null,
        @Query("sort") sort: String? = null,
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int? = null
    ): ShopSearchResponse

    /**
     * The id is non-null, so it is always sent, for example as shop/item.php?id=15.
     */
    @GET("shop/item.php")
    suspend fun getShopItem(
        @Query("id") id: String
    ): ShopItemResponse

    /**
     * Each text field travels as its own form-data part under the annotation's name. The image
     * part has no name here because a MultipartBody.Part carries its own Content-Disposition, and
     * Retrofit rejects a name on that parameter. Retrofit leaves out a part whose value is null,
     * so the optional fields and the image may be null.
     */
    @Multipart
    @POST("shop/create_item.php")
    suspend fun createShopItem(
        @Part("title") title: RequestBody,
        @Part("description") description: RequestBody,
        @Part("price") price: RequestBody,
        @Part("currency") currency: RequestBody,
        @Part("item_type") itemType: RequestBody,
        @Part("product_sector") productSector: RequestBody?,
        @Part("product_category") productCategory: RequestBody?,
        @Part("service_sector") serviceSector: RequestBody?,
        @Part("service_category") serviceCategory: RequestBody?,
        @Part("business_id") businessId: RequestBody?,
        @Part image: MultipartBody.Part?
    ): ShopItemResponse

    /**
     * Same part layout as createShopItem plus id and product_uid, without business_id. The image
     * part is again optional.
     */
    @Multipart
    @POST("shop/update_item.php")
    suspend fun updateShopItem(
        @Part("id") id: RequestBody,
        @Part("product_uid") productUid: RequestBody,
        @Part("title") title: RequestBody,
        @Part("description") description: RequestBody,
        @Part("price") price: RequestBody,
        @Part("currency") currency: RequestBody,
        @Part("item_type") itemType: RequestBody,
        @Part("product_sector") productSector: RequestBody?,
        @Part("product_category") productCategory: RequestBody?,
        @Part("service_sector") serviceSector: RequestBody?,
        @Part("service_category") serviceCategory: RequestBody?,
        @Part image: MultipartBody.Part?
    ): ShopItemResponse

    /**
     * Deleting an item, liking, updating order status and checkout all POST a request object
     * rather than using DELETE or PATCH. The request model carries what to act on.
     */
    @POST("shop/delete_item.php")
    suspend fun deleteShopItem(
        @Body request: DeleteShopItemRequest
    ): ActionResponse

    @POST("shop/item_like.php")
    suspend fun setShopItemLike(
        @Body request: ShopItemLikeRequest
    ): ShopItemLikeResponse

    /**
     * Order status changes go to shop/order.php, which is a different path from orders.php, the
     * one getOrders reads.
     */
    @POST("shop/order.php")
    suspend fun updateOrderStatus(
        @Body request: OrderStatusUpdateRequest
    ): ActionResponse

    /**
     * Checkout decodes into CheckoutResponse rather than the ActionResponse returned by
     * deleteShopItem and updateOrderStatus.
     */
    @POST("cart/checkout.php")
    suspend fun checkout(
        @Body request: CheckoutRequest
    ): CheckoutResponse

    /**
     * The single part is required here. Because the annotation gives no name, the caller sets the
     * form field name and file name when building the part, for instance with
     * MultipartBody.Part.createFormData(name, fileName, body).
     */
    @Multipart
    @POST("auth/profile_photo.php")
    suspend fun uploadProfilePhoto(
        @Part profilePhoto: MultipartBody.Part
    ): ProfilePhotoResponse

    @GET("businesses.php")
    suspend fun getBusinesses(): BusinessesResponse

    /**
     * The id is a String here, although getShopItems takes business_id as an Int. Callers moving
     * between the two must convert it themselves.
     */
    @GET("business.php")
    suspend fun getBusiness(
        @Query("id") id: String
    ): BusinessResponse

    /**
     * When role is null the parameter is omitted and the server receives no role at all.
     */
    @GET("orders.php")
    suspend fun getOrders(
        @Query("role") role: String? = null
    ): OrdersResponse

    /**
     * Listing is page-based, with page and per_page chosen by the caller. For example, page = 2
     * and perPage = 25 append page=2&per_page=25 after any other filters that are set.
     */
    @GET("api/me/invoices")
    suspend fun getInvoices(
        @Query("status") status: String? = null,
        @Query("q") query: String? = null,
        @Query("currency") currency: String? = null,
        @Query("period") period: String? = null,
        @Query("page") page: Int? = null,
        @Query("per_page") perPage: Int? = null
    ): InvoicesResponse

    /**
     * This decodes into InvoicesResponse, the same model as getInvoices, so both lists can share
     * parsing and display code. min_amount and max_amount are Doubles sent through toString.
     */
    @GET("api/dashboard/orders")
    suspend fun getDashboardOrders(
        @Query("kind") kind: String? = null,
        @Query("status") status: String? = null,
        @Query("q") query: String? = null,
        @Query("customer") customer: String? = null,
        @Query("currency") currency: String? = null,
        @Query("period") period: String? = null,
        @Query("min_amount") minAmount: Double? = null,
        @Query("max_amount") maxAmount: Double? = null,
        @Query("page") page: Int? = null,
        @Query("per_page") perPage: Int? = null
    ): InvoicesResponse

    /**
     * business_id is optional. When it is null, the summary is requested with an empty query
     * string.
     */
    @GET("api/dashboard/summary")
    suspend fun getDashboardSummary(
        @Query("business_id") businessId: String? = null
    ): DashboardSummaryResponse

    /**
     * This older list takes a since marker rather than a cursor. getConversationsPaged below is
     * the cursor-and-limit alternative, served from a different path.
     */
    @GET("chat_conversations.php")
    suspend fun getConversations(
        @Query("role") role: String? = null,
        @Query("since") since: String? = null
    ): ConversationsResponse

    @GET("api/me/conversations")
    suspend fun getConversationsPaged(
        @Query("role") role: String? = null,
        @Query("cursor") cursor: String? = null,
        @Query("limit") limit: Int? = null
    ): ConversationsPagedResponse

    @POST("chat_start.php")
    suspend fun startConversation(
        @Body request: StartConversationRequest
    ): ConversationResponse

    /**
     * This is a GET on chat_messages.php. sendMessage and sendMessageWithAttachment POST to the
     * same path, so the HTTP method and content type, not the path, separate reading from sending.
     */
    @GET("chat_messages.php")
    suspend fun getMessages(
        @Query("conversation_uid") conversationUid: String,
        @Query("since") since: String? = null
    ): MessagesResponse

    /**
     * conversation_uid is always sent. before_message_id and limit are omitted when null, so the
     * first request can leave both out.
     */
    @GET("api/me/conversation-messages")
    suspend fun getMessagesPaged(
        @Query("conversation_uid") conversationUid: String,
        @Query("before_message_id") beforeMessageId: String? = null,
        @Query("limit") limit: Int? = null
    ): MessagesPagedResponse

    /**
     * Text-only sends put the whole message in the request body object. Sends with a file use the
     * multipart overload below.
     */
    @POST("chat_messages.php")
    suspend fun sendMessage(
        @Body request: SendMessageRequest
    ): SendMessageResponse

    /**
     * All three parameters are non-null, so this call always sends a message_body part and a file
     * part. Callers build the text fields as RequestBody values and give the attachment part its
     * own field name.
     */
    @Multipart
    @POST("chat_messages.php")
    suspend fun sendMessageWithAttachment(
        @Part("conversation_uid") conversationUid: RequestBody,
        @Part("message_body") messageBody: RequestBody,
        @Part attachment: MultipartBody.Part
    ): SendMessageResponse

    /**
     * Deleting a message, muting, deleting a conversation and blocking each POST a small request
     * object to their own script. All four return the generic ActionResponse.
     */
    @POST("chat_delete_message.php")
    suspend fun deleteMessage(
        @Body request: ChatMessageDeleteRequest
    ): ActionResponse

    @POST("chat_mute.php")
    suspend fun muteConversation(
        @Body request: ChatMuteRequest
    ): ActionResponse

    @POST("chat_delete_conversation.php")
    suspend fun deleteConversation(
        @Body request: ChatConversationRequest
    ): ActionResponse

    @POST("chat_block.php")
    suspend fun blockConversation(
        @Body request: ChatBlockRequest
    ): ActionResponse

    /**
     * This path starts with api/ but still targets a .php script. Like every path here it has no
     * leading slash, so it resolves under the base URL's path.
     */
    @POST("api/contact/submit.php")
    suspend fun submitSupportMessage(
        @Body request: SupportMessageRequest
    ): SupportMessageResponse

    /**
     * The device push token travels inside PushTokenRequest, and this call sends no query
     * parameters.
     */
    @POST("api/me/push-token")
    suspend fun registerPushToken(
        @Body request: PushTokenRequest
    ): ActionResponse

    @GET("api/professional.php?action=calendar_day")
    suspend fun getProfessionalCalendarDay(
        @Query("business_id") businessId: String,
        @Query("date") date: String
    ): CalendarDayResponse

    /**
     * Create and update share AppointmentUpsertRequest. Creation sends no id, while the update
     * names its target through the id query parameter.
     */
    @POST("api/professional.php?action=appointment_create")
    suspend fun createProfessionalAppointment(
        @Body request: AppointmentUpsertRequest
    ): CalendarAppointmentResponse

    @PATCH("api/professional.php?action=appointment")
    suspend fun updateProfessionalAppointment(
        @Query("id") id: String,
        @Body request: AppointmentUpsertRequest
    ): CalendarAppointmentResponse

    /**
     * Status changes use their own action and the smaller AppointmentStatusRequest body instead of
     * the full upsert model.
     */
    @PATCH("api/professional.php?action=appointment_status")
    suspend fun updateProfessionalAppointmentStatus(
        @Query("id") id: String,
        @Body request: AppointmentStatusRequest
    ): CalendarAppointmentResponse

    /**
     * This call declares no return type, so callers learn of success only by the absence of an
     * exception. The DELETE carries no body, so business_id travels as a query parameter next to
     * id.
     */
    @DELETE("api/professional.php?action=appointment")
    suspend fun deleteProfessionalAppointment(
        @Query("id") id: String,
        @Query("business_id") businessId: String
    )

    /**
     * Search, status, sort and paging are dropped from the query when null, but business_id is
     * required on every call.
     */
    @GET("api/professional.php?action=customers")
    suspend fun getProfessionalCustomers(
        @Query("business_id") businessId: String,
        @Query("q") query: String? = null,
        @Query("status") status: String? = null,
        @Query("sort") sort: String? = null,
        @Query("page") page: Int? = null,
        @Query("per_page") perPage: Int? = null
    ): ProfessionalCustomersResponse

    /**
     * Customer detail, timeline and notes all identify the record by the pair customer_id and
     * business_id, and both are required.
     */
    @GET("api/professional.php?action=customer")
    suspend fun getProfessionalCustomerDetail(
        @Query("customer_id") customerId: String,
        @Query("business_id") businessId: String
    ): ProfessionalCustomerDetailResponse

    @GET("api/professional.php?action=customer_timeline")
    suspend fun getProfessionalCustomerTimeline(
        @Query("customer_id") customerId: String,
        @Query("business_id") businessId: String,
        @Query("page") page: Int? = null,
        @Query("per_page") perPage: Int? = null
    ): ProfessionalCustomerTimelineResponse

    @GET("api/professional.php?action=customer_notes")
    suspend fun getProfessionalCustomerNotes(
        @Query("customer_id") customerId: String,
        @Query("business_id") businessId: String
    ): ProfessionalNotesResponse

    /**
     * Creation posts to action=customers, the same action string the GET list uses. Only the HTTP
     * method separates creating from listing.
     */
    @POST("api/professional.php?action=customers")
    suspend fun createProfessionalCustomer(
        @Body request: CustomerCreateRequest
    ): ProfessionalCustomerDetailResponse

    /**
     * Only customer_id is sent in the query here. There is no business_id parameter, unlike the
     * detail, timeline and notes reads.
     */
    @PATCH("api/professional.php?action=customer_update")
    suspend fun updateProfessionalCustomer(
        @Query("customer_id") customerId: String,
        @Body request: CustomerUpdateRequest
    ): ProfessionalCustomerDetailResponse

    /**
     * Paging works the same way as in getProfessionalCustomers, with filter taking the place of
     * status and sort.
     */
    @GET("api/professional.php?action=notes")
    suspend fun getProfessionalNotes(
        @Query("business_id") businessId: String,
        @Query("q") query: String? = null,
        @Query("filter") filter: String? = null,
        @Query("page") page: Int? = null,
        @Query("per_page") perPage: Int? = null
    ): ProfessionalNotesResponse

    /**
     * A POST to action=notes creates a note. As with customers, the list and the create share one
     * action string.
     */
    @POST("api/professional.php?action=notes")
    suspend fun createProfessionalNote(
        @Body request: NoteUpsertRequest
    ): ProfessionalNoteResponse

    /**
     * Update and create share NoteUpsertRequest. The note to change is named only by note_id in
     * the query.
     */
    @PATCH("api/professional.php?action=note")
    suspend fun updateProfessionalNote(
        @Query("note_id") noteId: String,
        @Body request: NoteUpsertRequest
    ): ProfessionalNoteResponse

    /**
     * Follow-up state has its own action and FollowUpDoneRequest body, separate from the full note
     * update above.
     */
    @PATCH("api/professional.php?action=note_follow_up")
    suspend fun updateProfessionalNoteFollowUp(
        @Query("note_id") noteId: String,
        @Body request: FollowUpDoneRequest
    ): ProfessionalNoteResponse

    /**
     * Like deleteProfessionalAppointment, this returns nothing and identifies its target only
     * through query parameters, here note_id plus business_id.
     */
    @DELETE("api/professional.php?action=note")
    suspend fun deleteProfessionalNote(
        @Query("note_id") noteId: String,
        @Query("business_id") businessId: String
    )
}
