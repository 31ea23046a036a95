-- Order entry (OrderEnterActivity): the last e-document numbers, which DataBaseAdapter.setEDocnumber
-- raises when an e-invoice (115) or e-archive invoice (116) is queued: series, year, 9-digit sequence.
INSERT INTO BS_TERMINAL_WORKINFO (MESSAGE_NUM, COMBOORTEXT, WORKVALUE) VALUES
(115, 'T', 'EFA2025000000000'), (116, 'T', 'EAR2025000000000');
INSERT INTO BS_TERMINAL_LANG (MESSAGE_NUM, MESSAGE_01) VALUES
(115, 'E-Fatura No'), (116, 'E-Arşiv Fatura No');
