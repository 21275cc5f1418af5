package app.common.data

class ImportException(message: String? = null) : Exception(message)
