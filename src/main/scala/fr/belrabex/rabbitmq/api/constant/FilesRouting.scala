/*
 * Routing keys for file, picture, document, FTP and file-system requests, every one paired with
 * the shared RPC exchange and the files queue, so RoutingStore.rpc resolves each of them to the
 * same destination. Adding a key means declaring the constant and also listing it in rpc; a
 * constant left out of the map makes RoutingStore.rpc(key) throw NoSuchElementException, since
 * Map.apply fails on an absent key.
 */
package fr.belrabex.rabbitmq.api.constant

import fr.belrabex.rabbitmq.api.RoutingStore._

object FilesRouting {
  /**
   * Topic routing matches whole dot-separated words, so although FILES_MODEL_FILES is a text
   * prefix of FILES_MODEL_FILES_BY_TYPE, a binding on files.model.files matches only the first
   * key; a binding on files.model.# would catch both, plus files.model.export and
   * files.model.research.export.
   */
  val FILES_MODEL_FILES = "files.model.files"
  val FILES_MODEL_FILES_BY_TYPE = "files.model.files.by.type"
  val FILES_MODEL_EXPORT = "files.model.export"
  val FILES_MODEL_RESEARCH_EXPORT = "files.model.research.export"
  val FILES_EXPORT_QUALITY_SEARCH_CSV = "files.export.quality.search.csv"
  val FILES_AEP_EXPORT = "files.aep.export"
  val FILES_PING = "files.ping"
  val FILES_LAST = "files.last"
  val FILES_PICTO = "files.picto"
  val FILES_ALL_PICTURE = "files.all.picture"
  val FILES_STATION_PICTURES = "files.station.pictures"
  val FILES_PUBLIC_PICTURES = "files.public.pictures"
  val FILES_PROFILE_PICTURE = "files.profile.picture"
  val FILES_SEARCH_FILES = "files.search.files"
  val FILES_ALL_OPERATION_DOCUMENTS = "files.all.operation.documents"
  val FILES_OPERATION_DOCUMENTS = "files.operation.documents"
  val FILES_STATION_DOCUMENTS = "files.station.documents"
  val FILES_PICTURE_FTP = "files.picture.ftp"
  val FILES_MODELS_FTP = "files.models.ftp"
  val FILES_ALL_PROFILE_PICTURES = "files.all.profile.pictures"
  val FILES_UPLOAD_PICTURE_FTP = "files.upload.picture.ftp"
  val FILES_UPLOAD_PICTURE_PUBLIC_FTP = "files.upload.picture.public.ftp"
  val FILES_UPLOAD_PROFILE_PICTURE_FTP = "files.upload.profile.picture.ftp"
  val FILES_UPLOAD_MODELS_FTP = "files.upload.models.ftp"
  val FILES_UPLOAD_DOCUMENT_FTP = "files.upload.document.ftp"
  val FILES_UPLOAD_CARTO_FTP = "files.upload.carto.ftp"
  /**
   * FILES_UPLOAD_DOCUMENT and FILES_UPLOAD_DOCUMENT_FTP are separate keys: without wildcards, a
   * consumer bound to files.upload.document.ftp does not receive messages sent with
   * files.upload.document.
   */
  val FILES_UPLOAD_DOCUMENT = "files.upload.document"
  val FILES_DELETE_DOCUMENT = "files.delete.document"
  val FILES_UPLOAD_FTP = "files.upload.ftp"
  val FILES_READ_FTP = "files.read.ftp"
  val FILES_UPDATE_FILE_FTP = "files.update.file.ftp"
  val FILES_COMPRESS_PICTURE_URL = "files.compress.picture.url"
  val FILES_COMPRESS_PICTURE = "files.compress.picture"
  val FILES_POST_COMPRESS_PICTURE = "files.post.compress.picture"
  val FILES_FILE_COMPONENT_TREE = "files.file.component.tree"
  val FILES_SYSTEM_CREATE_DIR = "files.system.create.dir"
  val FILES_SYSTEM_DELETE_FILE = "files.system.delete.file"
  val FILES_SYSTEM_DELETE_DIR = "files.system.delete.dir"
  val FILES_SYSTEM_UPLOAD_FILE = "files.system.upload.file"

  /**
   * Queue name, the second half of each pair; RabbitMQUtil.sendSimpleTopic reads only the first
   * half, the exchange.
   */
  val FILES_RPC = "files-rpc"
  /**
   * A Map literal with a repeated key keeps its last entry, and RoutingStore merges the groups
   * with ++, so a key that a later group also defines would take that group's destination instead
   * of this one.
   */
  val rpc = Map(
    FILES_MODEL_FILES -> (RPC_EXCHANGE, FILES_RPC),
    FILES_MODEL_FILES_BY_TYPE -> (RPC_EXCHANGE, FILES_RPC),
    FILES_MODEL_EXPORT -> (RPC_EXCHANGE, FILES_RPC),
    FILES_MODEL_RESEARCH_EXPORT -> (RPC_EXCHANGE, FILES_RPC),
    FILES_EXPORT_QUALITY_SEARCH_CSV -> (RPC_EXCHANGE, FILES_RPC),
    FILES_AEP_EXPORT -> (RPC_EXCHANGE, FILES_RPC),
    FILES_PING -> (RPC_EXCHANGE, FILES_RPC),
    FILES_LAST -> (RPC_EXCHANGE, FILES_RPC),
    FILES_PICTO -> (RPC_EXCHANGE, FILES_RPC),
    FILES_ALL_PICTURE -> (RPC_EXCHANGE, FILES_RPC),
    FILES_STATION_PICTURES -> (RPC_EXCHANGE, FILES_RPC),
    FILES_PUBLIC_PICTURES -> (RPC_EXCHANGE, FILES_RPC),
    FILES_PROFILE_PICTURE -> (RPC_EXCHANGE, FILES_RPC),
    FILES_SEARCH_FILES -> (RPC_EXCHANGE, FILES_RPC),
    FILES_ALL_OPERATION_DOCUMENTS -> (RPC_EXCHANGE, FILES_RPC),
    FILES_OPERATION_DOCUMENTS -> (RPC_EXCHANGE, FILES_RPC),
    FILES_STATION_DOCUMENTS -> (RPC_EXCHANGE, FILES_RPC),
    FILES_PICTURE_FTP -> (RPC_EXCHANGE, FILES_RPC),
    FILES_MODELS_FTP -> (RPC_EXCHANGE, FILES_RPC),
    FILES_ALL_PROFILE_PICTURES -> (RPC_EXCHANGE, FILES_RPC),
    FILES_UPLOAD_PICTURE_FTP -> (RPC_EXCHANGE, FILES_RPC),
    FILES_UPLOAD_PICTURE_PUBLIC_FTP -> (RPC_EXCHANGE, FILES_RPC),
    FILES_UPLOAD_PROFILE_PICTURE_FTP -> (RPC_EXCHANGE, FILES_RPC),
    FILES_UPLOAD_MODELS_FTP -> (RPC_EXCHANGE, FILES_RPC),
    FILES_UPLOAD_DOCUMENT_FTP -> (RPC_EXCHANGE, FILES_RPC),
    FILES_UPLOAD_CARTO_FTP -> (RPC_EXCHANGE, FILES_RPC),
    FILES_UPLOAD_DOCUMENT -> (RPC_EXCHANGE, FILES_RPC),
    FILES_DELETE_DOCUMENT -> (RPC_EXCHANGE, FILES_RPC),
    FILES_UPLOAD_FTP -> (RPC_EXCHANGE, FILES_RPC),
    FILES_READ_FTP -> (RPC_EXCHANGE, FILES_RPC),
    FILES_UPDATE_FILE_FTP -> (RPC_EXCHANGE, FILES_RPC),
    FILES_COMPRESS_PICTURE_URL -> (RPC_EXCHANGE, FILES_RPC),
    FILES_COMPRESS_PICTURE -> (RPC_EXCHANGE, FILES_RPC),
    FILES_POST_COMPRESS_PICTURE -> (RPC_EXCHANGE, FILES_RPC),
    FILES_FILE_COMPONENT_TREE -> (RPC_EXCHANGE, FILES_RPC),
    FILES_SYSTEM_CREATE_DIR -> (RPC_EXCHANGE, FILES_RPC),
    FILES_SYSTEM_DELETE_FILE -> (RPC_EXCHANGE, FILES_RPC),
    FILES_SYSTEM_DELETE_DIR -> (RPC_EXCHANGE, FILES_RPC),
    FILES_SYSTEM_UPLOAD_FILE -> (RPC_EXCHANGE, FILES_RPC)
  )
}
