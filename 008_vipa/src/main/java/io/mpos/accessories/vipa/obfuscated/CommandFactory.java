/*
 * Creates the file and connection-mode handlers, each bound to the connection given at
 * construction. Every call builds a new handler and passes the caller's arguments and listener
 * through unchanged, so each result reaches the caller's listener rather than the factory.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.shared.accessories.modules.AccessoryFile;

public final class CommandFactory {
    /**
     * Shared by every handler this factory creates; set once in the constructor.
     */
    private VipaAccessoryIo connection;

    public CommandFactory(VipaAccessoryIo connection) {
        this.connection = connection;
    }

    public FileUploadHandler createFileUpload(AccessoryFile file, boolean ultimateUpdate, OperationListener listener) {
        return new FileUploadHandler(connection, file, ultimateUpdate, listener);
    }

    public FileHexReadHandler createFileHexReadHandler(String fileName, ResultListener<String> listener) {
        return new FileHexReadHandler(connection, fileName, listener);
    }

    /**
     * expectedLength and resultLength are handed to the handlers as given; this class checks
     * neither.
     */
    public BinaryFileReadHandler createBinaryFileReadHandler(int expectedLength, ResultListener<byte[]> listener) {
        return new BinaryFileReadHandler(connection, expectedLength, listener);
    }

    public VipaReadBinaryHandler createReadBinaryHandler(int resultLength, ResultListener<byte[]> listener) {
        return new VipaReadBinaryHandler(connection, resultLength, listener);
    }

    public VipaSelectFileHandler createSelectFileHandler(String fileName, ResultListener<VipaSelectFileHandler.SelectFileResult> listener) {
        return new VipaSelectFileHandler(connection, fileName, listener);
    }

    public VipaRenameFileHandler createRenameFileHandler(String oldFileName, String newFileName, OperationListener listener) {
        return new VipaRenameFileHandler(connection, oldFileName, newFileName, listener);
    }

    public ConnectionModeHandler createConnectionModeHandler(OperationListener listener) {
        return new ConnectionModeHandler(connection, listener);
    }
}
