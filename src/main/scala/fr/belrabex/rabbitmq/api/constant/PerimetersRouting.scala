/*
 * Declares the routing-key strings for perimeters requests, plus a lookup map, rpc, that pairs
 * each key with RoutingStore.RPC_EXCHANGE and PERIMETERS_RPC. The constants are plain values, and
 * rpc is the only place that ties them together. rpc reads the constants while the object
 * initializes, so its position below them matters. Every entry resolves to the same pair, so a new
 * request kind needs a new constant and a matching rpc entry.
 */
package fr.belrabex.rabbitmq.api.constant

import fr.belrabex.rabbitmq.api.RoutingStore

/**
 * Holds only immutable vals. They are assigned once, in declaration order, when the object is
 * first accessed.
 */
object PerimetersRouting {
  /**
   * This is the shared second element of every rpc tuple, but it is not itself a key of rpc.
   * rpc.get(PERIMETERS_RPC) gives None, and rpc(PERIMETERS_RPC) throws NoSuchElementException.
   */
  val PERIMETERS_RPC = "perimeters-rpc"

  /**
   * Each value is a dot-separated resource path followed by an action, such as
   * "perimeters.folder.add". The rpc map is keyed by these string values, not by the constant
   * names.
   */
  val PERIMETERS_FOLDER_ALL_READ = "perimeters.folder.all.read"
  val PERIMETERS_FOLDER_ADD = "perimeters.folder.add"
  val PERIMETERS_FOLDER_UPDATE = "perimeters.folder.update"
  val PERIMETERS_FOLDER_DELETE = "perimeters.folder.delete"
  val PERIMETERS_FOLDER_PERIMETERS_ALL_READ = "perimeters.folder.perimeters.all.read"
  val PERIMETERS_FOLDER_PERIMETERS_READ = "perimeters.folder.perimeters.read"
  val PERIMETERS_FOLDER_PERIMETERS_ADD = "perimeters.folder.perimeters.add"
  val PERIMETERS_FOLDER_PERIMETERS_UPDATE = "perimeters.folder.perimeters.update"
  val PERIMETERS_FOLDER_PERIMETERS_DELETE = "perimeters.folder.perimeters.delete"
  /**
   * The value, not the name, is what a lookup matches. This key reads
   * "perimeters.folder.parcels.all.read", without the inner "perimeters" segment that the next
   * value has, so the two stay distinct keys.
   */
  val PERIMETERS_FOLDER_PARCELS_ALL_READ = "perimeters.folder.parcels.all.read"
  val PERIMETERS_FOLDER_PERIMETERS_PARCELS_ALL_READ = "perimeters.folder.perimeters.parcels.all.read"
  val PERIMETERS_FOLDER_PERIMETERS_PARCELS_READ = "perimeters.folder.perimeters.parcels.read"
  val PERIMETERS_FOLDER_PERIMETERS_PARCELS_ADD = "perimeters.folder.perimeters.parcels.add"
  val PERIMETERS_FOLDER_PERIMETERS_PARCELS_UPDATE = "perimeters.folder.perimeters.parcels.update"
  val PERIMETERS_FOLDER_PERIMETERS_PARCELS_DELETE = "perimeters.folder.perimeters.parcels.delete"
  val PERIMETERS_FOLDER_PERIMETERS_PARCELS_SEARCH = "perimeters.folder.perimeters.parcels.search"
  /**
   * The values from here through the owners delete key drop the "parcels" segment that their names
   * carry. For example, the text a sender must use is
   * "perimeters.folder.perimeters.owners.search".
   */
  val PERIMETERS_FOLDER_PERIMETERS_PARCELS_OWNERS_SEARCH = "perimeters.folder.perimeters.owners.search"
  val PERIMETERS_FOLDER_PERIMETERS_PARCELS_MORTGAGES_SEARCH = "perimeters.folder.perimeters.mortgages.search"
  val PERIMETERS_FOLDER_PERIMETERS_PARCELS_OWNERS_ADD = "perimeters.folder.perimeters.owners.add"
  val PERIMETERS_FOLDER_PERIMETERS_PARCELS_OWNERS_UPDATE = "perimeters.folder.perimeters.owners.update"
  val PERIMETERS_FOLDER_PERIMETERS_PARCELS_OWNERS_DELETE = "perimeters.folder.perimeters.owners.delete"
  val PERIMETERS_FOLDER_PERIMETERS_OWNERS_PRIVATE_READ = "perimeters.folder.owners.private.read"
  val PERIMETERS_FOLDER_PERIMETERS_OWNERS_COMPANY_READ = "perimeters.folder.owners.company.read"
  val PERIMETERS_FOLDER_PERIMETERS_PARCELS_OWNERS_GROUP_READ = "perimeters.folder.perimeters.parcels.owners.group.read"
  /**
   * This is split over two lines only for length. The group read and groups read values differ by
   * the final "s", and both are mapped in rpc.
   */
  val PERIMETERS_FOLDER_PERIMETERS_PARCELS_OWNERS_GROUPS_READ =
    "perimeters.folder.perimeters.parcels.owners.groups.read"
  /**
   * The mortgage and deed keys sit directly under "perimeters", outside the folder prefix used
   * above.
   */
  val PERIMETERS_MORTGAGE_ALL_READ = "perimeters.mortgage.all.read"
  val PERIMETERS_DEED_READ = "perimeters.deed.read"
  val PERIMETERS_DEED_ADD = "perimeters.deed.add"
  val PERIMETERS_DEED_UPDATE = "perimeters.deed.update"
  val PERIMETERS_DEED_DELETE = "perimeters.deed.delete"
  val PERIMETERS_DEED_OWNERS_ADD = "perimeters.deed.owners.add"
  val PERIMETERS_DEED_OWNERS_UPDATE = "perimeters.deed.owners.update"
  val PERIMETERS_DEED_OWNERS_DELETE = "perimeters.deed.owners.delete"
  /**
   * These put the owner kind before "owner", as in "perimeters.folder.private.owner.add". The read
   * keys above use the opposite order, "owners.private.read".
   */
  val PERIMETERS_FOLDER_PRIVATE_OWNER_ADD = "perimeters.folder.private.owner.add"
  val PERIMETERS_FOLDER_COMPANY_OWNER_ADD = "perimeters.folder.company.owner.add"
  val PERIMETERS_FOLDER_PRIVATE_OWNER_UPDATE = "perimeters.folder.private.owner.update"
  val PERIMETERS_FOLDER_COMPANY_OWNER_UPDATE = "perimeters.folder.company.owner.update"
  val PERIMETERS_FOLDER_PRIVATE_OWNER_DELETE = "perimeters.folder.private.owner.delete"
  val PERIMETERS_FOLDER_COMPANY_OWNER_DELETE = "perimeters.folder.company.owner.delete"
  /**
   * The event keys close the list. Like every key here, they map to the same exchange and
   * PERIMETERS_RPC pair.
   */
  val PERIMETERS_FOLDER_LAST_EVENT_READ = "perimeters.folder.last.event.read"
  val PERIMETERS_FOLDER_EVENT_ADD = "perimeters.folder.event.add"

  /**
   * rpc must stay below the constants it reads. Object vals initialize in textual order, and a
   * forward reference would see null and insert a null key. Each constant from the folder keys
   * through the event add key appears once here. If two constants ever shared a string, the Map
   * literal would keep only the last pair for it.
   */
  val rpc: Map[String, (String, String)] = Map(
    PERIMETERS_FOLDER_ALL_READ -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_ADD -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_UPDATE -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_DELETE -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_PERIMETERS_ALL_READ -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_PERIMETERS_READ -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_PERIMETERS_ADD -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_PERIMETERS_UPDATE -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_PERIMETERS_DELETE -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_PARCELS_ALL_READ -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_PERIMETERS_PARCELS_ALL_READ -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_PERIMETERS_PARCELS_READ -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_PERIMETERS_PARCELS_ADD -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_PERIMETERS_PARCELS_UPDATE -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_PERIMETERS_PARCELS_DELETE -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_PERIMETERS_PARCELS_SEARCH -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_PERIMETERS_PARCELS_OWNERS_SEARCH -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_PERIMETERS_PARCELS_MORTGAGES_SEARCH -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_PERIMETERS_PARCELS_OWNERS_ADD -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_PERIMETERS_PARCELS_OWNERS_UPDATE -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_PERIMETERS_PARCELS_OWNERS_DELETE -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_PERIMETERS_OWNERS_PRIVATE_READ -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_PERIMETERS_OWNERS_COMPANY_READ -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_PERIMETERS_PARCELS_OWNERS_GROUP_READ -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_PERIMETERS_PARCELS_OWNERS_GROUPS_READ -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_MORTGAGE_ALL_READ -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_DEED_READ -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_DEED_ADD -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_DEED_UPDATE -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_DEED_DELETE -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_DEED_OWNERS_ADD -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_DEED_OWNERS_UPDATE -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_DEED_OWNERS_DELETE -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_PRIVATE_OWNER_ADD -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_COMPANY_OWNER_ADD -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_PRIVATE_OWNER_UPDATE -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_COMPANY_OWNER_UPDATE -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_PRIVATE_OWNER_DELETE -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_COMPANY_OWNER_DELETE -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_LAST_EVENT_READ -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC),
    PERIMETERS_FOLDER_EVENT_ADD -> (RoutingStore.RPC_EXCHANGE, PERIMETERS_RPC)
  )

}
